package kd.bos.entity.datamodel;

/** Stand-in for the platform's form data model. */
public interface IDataModel {

    void setValue(String name, Object value);

    Object getValue(String name);
}
