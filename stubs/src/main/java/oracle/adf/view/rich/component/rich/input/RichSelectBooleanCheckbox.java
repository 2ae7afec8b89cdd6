/* Stand-in for Oracle ADF Faces (not served): see README, "Stand-ins". */
package oracle.adf.view.rich.component.rich.input;

public class RichSelectBooleanCheckbox extends org.apache.myfaces.trinidad.component.core.input.CoreSelectBooleanCheckbox {
}
