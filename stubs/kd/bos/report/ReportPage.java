package kd.bos.report;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

/**
 * Stand-in for the platform's report page, one for every report: made from a form plug-in, a data
 * plug-in and the report's form file (src/main/resources/forms), it is the page's view and model.
 * Notifications, opened forms and each query run are recorded in getMessages().
 */
public class ReportPage implements IReportView, IDataModel {

    private final AbstractReportFormPlugin plugin;
    private final AbstractTmcTreeReportDataPlugin dataPlugin;
    private final Map<String, String[]> fields = new LinkedHashMap<>();
    private final List<String[]> columns = new ArrayList<>();
    private final Map<String, Object> values = new HashMap<>();
    private final ReportList list = new ReportList();
    private final ReportFilter filter = new ReportFilter(this::search);
    private final FormShowParameter showParameter = new FormShowParameter();
    private final List<String> messages = new ArrayList<>();
    private final boolean tree;

    /** Opens the page: reads the form file, registers the plug-in's listeners and creates the data. */
    public ReportPage(String form, AbstractReportFormPlugin plugin, AbstractTmcTreeReportDataPlugin dataPlugin) {
        this.plugin = plugin;
        this.dataPlugin = dataPlugin;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/forms/" + form + ".txt"), StandardCharsets.UTF_8))) {
            // A line is a filter field "name kind [default or base-data table]" or "column key caption [type]".
            reader.lines().filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.trim().split("\\s+"))
                    .forEach(w -> {
                        if (w[0].equals("column")) {
                            columns.add(w);
                        } else {
                            fields.put(w[0], w);
                            values.put(w[0], w.length > 2 && w[1].equals("text") ? w[2] : null);
                        }
                    });
        } catch (Exception e) {
            throw new IllegalArgumentException("no form " + form, e);
        }
        plugin.setPage(this);
        plugin.registerListener(new EventObject(this));
        plugin.afterCreateNewData(new EventObject(this));
        TreeReportListEvent event = new TreeReportListEvent();
        plugin.setTreeReportList(event);
        tree = event.isTreeReportList();
    }

    @Override
    public void setValue(String name, Object value) {
        if (!Objects.equals(values.put(name, value), value)) {
            plugin.propertyChanged(new PropertyChangedArgs(name, value));
        }
    }

    @Override
    public Object getValue(String name) {
        return values.get(name);
    }

    /**
     * Sets a filter field from text, typed as the form file says: a date (2026-12-01), text, or the
     * names of base-data records, comma-separated. Empty text clears the field.
     */
    public void setText(String name, String text) {
        String[] field = fields.get(name);
        if (field == null) {
            throw new IllegalArgumentException("no filter field " + name);
        }
        Object value = text;
        if (text.isEmpty()) {
            value = null;
        } else if (field[1].equals("date")) {
            value = new Date(java.sql.Date.valueOf(text).getTime());
        } else if (field[1].startsWith("basedata")) {
            String[] names = text.split(",");
            DynamicObjectCollection records = new DynamicObjectCollection();
            records.addAll(QueryServiceHelper.queryDataSet(null, field[2], "id,name",
                    new QFilter[]{new QFilter("name", "in", names)}, null).rows());
            if (records.size() != names.length) {
                throw new IllegalArgumentException("not every one of " + text + " is in " + field[2]);
            }
            value = field[1].equals("basedata") ? records.get(0) : records;
        }
        setValue(name, value);
    }

    public Map<String, String[]> getFields() {
        return fields;
    }

    public Object getControl(String key) {
        return key.equals("reportlistap") ? list : key.equals("reportfilterap") ? filter : null;
    }

    public List<String> getMessages() {
        return messages;
    }

    /** The search of the page's filter: checks, lays the columns, queries and fills the list. */
    public void search() {
        ReportQueryParam queryParam = new ReportQueryParam();
        fields.keySet().forEach(f -> queryParam.getFilter().addFilterItem(f, values.get(f)));
        if (!plugin.verifyQuery(queryParam)) {
            return;
        }
        list.getColumns().clear();
        for (String[] c : columns) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(c[1]);
            column.setCaption(new LocaleString(c[2]));
            column.setFieldType(c.length > 3 ? c[3] : "text");
            list.getColumns().add(column);
        }
        plugin.beforeQuery(queryParam);
        List<DynamicObject> rows = dataPlugin.query(queryParam);
        try {
            dataPlugin.getColumns(list.getColumns());
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        list.getRows().clear();
        List<DynamicObject> group = new ArrayList<>();
        for (DynamicObject row : rows) {
            // In a tree each subtotal comes before the rows of its group, which are indented under it.
            if (!tree) {
                list.getRows().add(row);
            } else if (row.get(AbstractTmcTreeReportDataPlugin.ROW_TYPE) == null) {
                row.set("level", 1);
                group.add(row);
            } else {
                list.getRows().add(row);
                list.getRows().addAll(group);
                group.clear();
            }
        }
        messages.add("query: " + rows.size() + " rows");
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    /**
     * The duration is ignored here; the platform keeps the tip on screen for that long.
     */
    @Override
    public void showTipNotification(String message, int duration) {
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    /**
     * Nothing opens here; on the platform the form is shown as the parameter describes.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        messages.add("open: " + parameter);
    }
}
