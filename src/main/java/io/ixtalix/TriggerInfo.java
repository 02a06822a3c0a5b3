package io.ixtalix;

/**
 * Contains information about an event trigger
 */
public interface TriggerInfo {
    /**
     * Returns the trigger's class name
     * @return the class name
     */
    public String getClassName();
    /**
     * Returns the trigger kind (i.e. its name)
     * @return the kind name
     */
    public String getKindName();
}
