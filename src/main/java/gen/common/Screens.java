/*
 * Serializable holder for one menu entry listed under a MainMenu: its id, two descriptions,
 * partial submit and action values, icon, disabled state and style class.
 */
package gen.common;

import java.io.Serializable;

public class Screens implements Serializable {
    private String screenId;
    private String screenDesc;
    private String screenDescEn;
    /**
     * Kept as a String rather than a boolean, so whatever value is set is passed through as text.
     */
    private String partialSubmit;
    private String menuAction;
    private String icon;
    /**
     * Boolean rather than boolean, so it may be null. The getter uses the get prefix because
     * JavaBeans allows the is prefix only for primitive boolean.
     */
    private Boolean disabled;
    private String screenStyleClass;

    public Screens() {
        super();
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenDesc(String screenDesc) {
        this.screenDesc = screenDesc;
    }

    public String getScreenDesc() {
        return screenDesc;
    }

    public void setScreenDescEn(String screenDescEn) {
        this.screenDescEn = screenDescEn;
    }

    public String getScreenDescEn() {
        return screenDescEn;
    }
    
    public void setPartialSubmit(String partialSubmit) {
        this.partialSubmit = partialSubmit;
    }

    public String getPartialSubmit() {
        return partialSubmit;
    }


    public void setMenuAction(String menuAction) {
        this.menuAction = menuAction;
    }

    public String getMenuAction() {
        return menuAction;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setScreenStyleClass(String screenStyleClass) {
        this.screenStyleClass = screenStyleClass;
    }

    public String getScreenStyleClass() {
        return screenStyleClass;
    }
}
