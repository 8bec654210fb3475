package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's report list model. */
public interface IReportListModel {

    DynamicObject getRowData(int row);
}
