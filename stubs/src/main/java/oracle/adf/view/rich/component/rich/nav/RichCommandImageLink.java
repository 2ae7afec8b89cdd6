/* Stand-in for Oracle ADF Faces (not served): see README, "Stand-ins". */
package oracle.adf.view.rich.component.rich.nav;

public class RichCommandImageLink extends org.apache.myfaces.trinidad.component.core.nav.CoreCommandLink {
}
