/* Stand-in for Oracle ADF Faces (not served): see README, "Stand-ins". */
package oracle.adf.view.rich.component.rich;

public class RichDocument extends org.apache.myfaces.trinidad.component.core.CoreDocument {
}
