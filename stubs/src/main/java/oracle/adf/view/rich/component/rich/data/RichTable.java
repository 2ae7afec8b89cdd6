/* Stand-in for Oracle ADF Faces (not served): see README, "Stand-ins". */
package oracle.adf.view.rich.component.rich.data;

public class RichTable extends org.apache.myfaces.trinidad.component.core.data.CoreTable {
}
