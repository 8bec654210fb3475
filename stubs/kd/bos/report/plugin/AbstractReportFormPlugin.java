package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.IReportView;
import kd.bos.report.ReportPage;
import kd.bos.report.events.TreeReportListEvent;

/** Stand-in for the platform's base of report form plug-ins: its page and the hooks the page calls. */
public abstract class AbstractReportFormPlugin {

    private ReportPage page;

    public void setPage(ReportPage page) {
        this.page = page;
    }

    /**
     * View and model are the same page object here; on the platform they are separate objects.
     */
    public IReportView getView() {
        return page;
    }

    public IDataModel getModel() {
        return page;
    }

    public Object getControl(String key) {
        return page.getControl(key);
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void setTreeReportList(TreeReportListEvent event) {
    }
}
