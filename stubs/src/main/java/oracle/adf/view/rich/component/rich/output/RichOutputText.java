/* Stand-in for Oracle ADF Faces (not served): see README, "Stand-ins". */
package oracle.adf.view.rich.component.rich.output;

public class RichOutputText extends org.apache.myfaces.trinidad.component.core.output.CoreOutputText {
}
