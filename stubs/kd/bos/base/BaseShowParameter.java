package kd.bos.base;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's parameter that opens one record's form. */
public class BaseShowParameter extends FormShowParameter {

    private Object pkId;

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    @Override
    public String toString() {
        return super.toString() + ", pk " + pkId;
    }
}
