package kd.bos.report.events;

/** Stand-in for the platform's event that lets a report show its rows as a tree. */
public class TreeReportListEvent {

    private boolean treeReportList;

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }
}
