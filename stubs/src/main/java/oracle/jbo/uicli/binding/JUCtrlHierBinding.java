/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.jbo.uicli.binding;

import oracle.adf.model.binding.DCIteratorBinding;
import oracle.jbo.Row;
import oracle.jbo.server.ViewObjectImpl;

import org.apache.myfaces.trinidad.event.SelectionEvent;
import org.apache.myfaces.trinidad.model.CollectionModel;

/** A tree (table) binding over an iterator; it is the wrapped data of the table's model. */
public class JUCtrlHierBinding {
    private final DCIteratorBinding iteratorBinding;
    private final CollectionModel collectionModel = new RowsModel();

    public JUCtrlHierBinding(DCIteratorBinding iteratorBinding) {
        this.iteratorBinding = iteratorBinding;
    }

    public DCIteratorBinding getDCIteratorBinding() {
        return iteratorBinding;
    }

    public CollectionModel getCollectionModel() {
        return collectionModel;
    }

    /** The rows of the iterator's range for a table, each keyed by its row key. */
    public class RowsModel extends CollectionModel {
        private int rowIndex = -1;

        private Row[] rows() {
            return iteratorBinding.getAllRowsInRange();
        }

        /** The selected row becomes the current row of the iterator's view object. */
        public void makeCurrent(SelectionEvent event) {
            for (Object rowKey : event.getAddedSet()) {
                setRowKey(rowKey);
                Row row = (Row)getRowData();
                if (row != null)
                    ((ViewObjectImpl)iteratorBinding.getViewObject()).setCurrentRow(row);
            }
        }

        public Object getRowKey() {
            Row row = (Row)getRowData();
            return row == null ? null : row.getKey();
        }

        public void setRowKey(Object rowKey) {
            Row[] rows = rows();
            rowIndex = -1;
            for (int i = 0; i < rows.length && rowKey != null; i++)
                if (rowKey.equals(rows[i].getKey()))
                    rowIndex = i;
        }

        public boolean isRowAvailable() {
            return getRowData() != null;
        }

        public int getRowCount() {
            return rows().length;
        }

        public Object getRowData() {
            Row[] rows = rows();
            return rowIndex >= 0 && rowIndex < rows.length ? rows[rowIndex] : null;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public void setRowIndex(int index) {
            rowIndex = index;
        }

        public Object getWrappedData() {
            return JUCtrlHierBinding.this;
        }

        public void setWrappedData(Object data) {
            throw new UnsupportedOperationException();
        }
    }
}
