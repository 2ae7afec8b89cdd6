/* Stand-in for Oracle ADF Faces (not served): see README, "Stand-ins". */
package oracle.adf.view.rich.component.rich.input;

public class RichInputComboboxListOfValues extends org.apache.myfaces.trinidad.component.core.input.CoreInputListOfValues {
}
