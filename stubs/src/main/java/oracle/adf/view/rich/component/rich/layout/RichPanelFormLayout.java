/* Stand-in for Oracle ADF Faces (not served): see README, "Stand-ins". */
package oracle.adf.view.rich.component.rich.layout;

public class RichPanelFormLayout extends org.apache.myfaces.trinidad.component.core.layout.CorePanelFormLayout {
}
