package com.sd.util.common;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.faces.context.FacesContext;

import org.apache.commons.io.FilenameUtils;
import org.apache.myfaces.trinidad.model.UploadedFile;

/** Base of the page beans: storing uploaded files and sending stored files. */
public class SDBaseBean {
    protected SDBaseBean() {
    }

    /** Stores the uploaded file in the folder under its own base name, which is returned. */
    protected String upload(UploadedFile file, String folder) throws Exception {
        String name = FilenameUtils.getName(file.getFilename());
        new File(folder).mkdirs();
        try (InputStream in = file.getInputStream()) {
            Files.copy(in, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return name;
    }

    /** Writes the stored file to the download stream. */
    protected void downloadFilePath(FacesContext ctx, OutputStream out, String fullPath) throws Exception {
        Files.copy(new File(fullPath).toPath(), out);
        out.flush();
    }
}
