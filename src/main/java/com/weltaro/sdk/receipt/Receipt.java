package com.weltaro.sdk.receipt;

/**
 * One stored receipt. rowId -1 means it has not been saved yet. saveReceipt updates instead of
 * inserting only when rowId is 0 or more and that row still exists.
 */
public class Receipt {
    private long rowId;

    private ReceiptDetail detail;

    public Receipt() {
        rowId = -1;
    }

    /**
     * @return the rowId
     */
    public long getRowId() {
        return rowId;
    }

    /**
     * @param rowId the rowId to set
     */
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * @return the detail
     */
    public ReceiptDetail getDetail() {
        return detail;
    }

    /**
     * @param detail the detail to set
     */
    public void setDetail(ReceiptDetail detail) {
        this.detail = detail;
    }

}
