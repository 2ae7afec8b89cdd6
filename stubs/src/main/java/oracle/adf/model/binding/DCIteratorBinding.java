/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adf.model.binding;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import oracle.jbo.server.ViewObjectImpl;

/** An iterator binding over a view object, with its own range size. */
public class DCIteratorBinding {
    private final ViewObject viewObject;
    private int rangeSize = 25;

    public DCIteratorBinding(ViewObject viewObject) {
        this.viewObject = viewObject;
    }

    public ViewObject getViewObject() {
        return viewObject;
    }

    public void executeQuery() {
        viewObject.executeQuery();
    }

    public Row[] getAllRowsInRange() {
        viewObject.setRangeSize(rangeSize);
        return viewObject.getAllRowsInRange();
    }

    public Row getCurrentRow() {
        return viewObject.getCurrentRow();
    }

    public int getRangeSize() {
        return rangeSize;
    }

    public void setRangeSize(int size) {
        rangeSize = size;
    }

    /** The first key value of the current row, as text. */
    public String getCurrentRowWithKeyValue() {
        Row row = getCurrentRow();
        if (row == null || row.getKey() == null)
            return null;
        Object value = row.getKey().getAttributeValues()[0];
        return value == null ? null : value.toString();
    }

    /**
     * Unlike ADF, where setCurrentRowWithKey takes a key in its serialized string form, this stub
     * treats the string as a plain key value, as setCurrentRowWithKeyValue does.
     */
    public void setCurrentRowWithKey(String stringKey) {
        setCurrentRowWithKeyValue(stringKey);
    }

    public void setCurrentRowWithKeyValue(String keyValue) {
        if (keyValue == null)
            return;
        Key key = new Key(new Object[] { keyValue });
        viewObject.setRangeSize(-1);
        for (Row row : viewObject.getAllRowsInRange()) {
            if (key.equals(new Key(new Object[] { row.getKey().getAttributeValues()[0] }))) {
                ((ViewObjectImpl)viewObject).setCurrentRow(row);
                return;
            }
        }
    }
}
