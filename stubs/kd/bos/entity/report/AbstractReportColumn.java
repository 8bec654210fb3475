package kd.bos.entity.report;

/** Stand-in for the platform's base of report list columns. */
public abstract class AbstractReportColumn {
}
