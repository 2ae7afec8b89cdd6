/*
 * Sets the page locale from the user's language code when the bean is created on an initial
 * request, and stores that locale in the session under localeKey.
 */
package gen.common;

import com.sd.util.adf.JSFUtils;

import java.util.Locale;

import javax.faces.context.FacesContext;

import oracle.adf.view.rich.component.rich.RichDocument;
import oracle.adf.view.rich.context.AdfFacesContext;

public class MainBaseBean extends BaseBean{
    public MainBaseBean() {
        // Skipped on postbacks. A failure is printed and leaves the locale unchanged, and the bean
        // is still created.
        if(!(AdfFacesContext.getCurrentInstance().isPostback())){
        try {
            String langCode=GenLib.getLanguageCode();
            Locale locale=new Locale(langCode);
            FacesContext.getCurrentInstance().getViewRoot().setLocale(locale);  
            JSFUtils.storeOnSession("localeKey",locale);
        } catch (Exception e) {
            System.err.println("Exception in MainBaseBean constructor -- "+e);
        }
        }
    }
    
    private RichDocument doc;

    public void setDoc(RichDocument doc) {
        this.doc = doc;
    }

    public RichDocument getDoc() {
        return doc;
    }
}
