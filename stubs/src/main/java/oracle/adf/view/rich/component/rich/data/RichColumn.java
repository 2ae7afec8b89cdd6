/* Stand-in for Oracle ADF Faces (not served): see README, "Stand-ins". */
package oracle.adf.view.rich.component.rich.data;

public class RichColumn extends org.apache.myfaces.trinidad.component.core.data.CoreColumn {
    /** A column is visible unless its "visible" attribute says false. */
    public boolean isVisible() {
        Object visible = getAttributes().get("visible");
        return visible == null || !"false".equals(visible.toString());
    }
}
