package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.EmptyUtil;

/** Stand-in for the treasury library's check of required fields. */
public final class TmcViewInputHelper {

    /** Shows a tip for each of the fields that is empty in the model, and returns whether none is. */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean isEntry, String... fields) {
        boolean complete = true;
        for (String field : fields) {
            if (EmptyUtil.isEmpty(model.getValue(field))) {
                view.showTipNotification("请填写 " + field + "。");
                complete = false;
            }
        }
        return complete;
    }

    private TmcViewInputHelper() {}
}
