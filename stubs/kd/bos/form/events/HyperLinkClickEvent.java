package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform's click on a hyperlink cell. */
public class HyperLinkClickEvent extends EventObject {

    private final int rowIndex;

    public HyperLinkClickEvent(Object source, int rowIndex) {
        super(source);
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
