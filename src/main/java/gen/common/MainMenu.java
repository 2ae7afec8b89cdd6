/*
 * Serializable holder for one menu group: its key, description, icon and style values, its
 * disclosure state, and the list of Screens it contains.
 */
package gen.common;

import java.io.Serializable;
import java.util.List;

public class MainMenu implements Serializable {
    private Integer menuPk;
    private String menuDesc;
    /**
     * The disclosure state is kept as a String, not a boolean, and is passed through as text.
     */
    private String disclosed;
    private String icon;
    private String menuClass;
    /**
     * The group's entries. Screens is Serializable, so the entries can be serialized along with
     * the menu if the List implementation is too. The list is stored and returned as given,
     * without a copy.
     */
    private List<Screens> screensList ;
 
    public MainMenu() 
    {
        super();
    }

    public void setMenuPk(Integer menuPk) {
        this.menuPk = menuPk;
    }

    public Integer getMenuPk() {
        return menuPk;
    }

    public void setMenuDesc(String menuDesc) {
        this.menuDesc = menuDesc;
    }

    public String getMenuDesc() {
        return menuDesc;
    }


    public void setDisclosed(String disclosed) {
        this.disclosed = disclosed;
    }

    public String getDisclosed() {
        return disclosed;
    }

    public void setScreensList(List<Screens> screensList) {
        this.screensList = screensList;
    }

    public List<Screens> getScreensList() {
        return screensList;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setMenuClass(String menuClass) {
        this.menuClass = menuClass;
    }

    public String getMenuClass() {
        return menuClass;
    }
}
