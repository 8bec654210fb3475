package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/** Stand-in for the platform's report list control: its columns, its rows and its hyperlink listeners. */
public class ReportList {

    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public IReportListModel getReportModel() {
        return rows::get;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    /** Clicks the hyperlink (the bill number) of the given row. */
    public void click(int row) {
        listeners.forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(this, row)));
    }
}
