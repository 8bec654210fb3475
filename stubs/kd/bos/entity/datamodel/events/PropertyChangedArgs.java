/*
 * One field name and one new value, as a one-entry change set.
 */
package kd.bos.entity.datamodel.events;

/** Stand-in for the platform's event of a field whose value changed. */
public class PropertyChangedArgs {

    private final Property property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String name, Object newValue) {
        this.property = new Property(name);
        this.changeSet = new ChangeData[]{new ChangeData(newValue)};
    }

    public Property getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    public static class Property {

        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
