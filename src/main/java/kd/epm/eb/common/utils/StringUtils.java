package kd.epm.eb.common.utils;

/**
 * The project's string helpers (isEmpty, isNotEmpty, equals): those of commons-lang3.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
