// Stand-in for the platform's logger: the plug-ins only hold one.
package kd.bos.logging;

public class Log {
}
