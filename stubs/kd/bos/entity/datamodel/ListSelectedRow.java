// Stand-in for the platform's selected list row: the plug-ins name only its class, as the picker's return type.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
}
