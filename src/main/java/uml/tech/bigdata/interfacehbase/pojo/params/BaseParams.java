/*
 * A serializable base type with no members, for request parameter objects.
 */
package uml.tech.bigdata.interfacehbase.pojo.params;

import java.io.Serializable;

public class BaseParams implements Serializable {
}
