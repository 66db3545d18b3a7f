/*
 * Spring injects the configured servlet context path, defaulting to "/", through the setter, which
 * normalizes it, stores it in a static field and logs it; static callers read it with
 * contextPath(), which returns null until Spring has called the setter.
 */
package com.lanrelin.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ContextPath {

    private static final Logger log = LoggerFactory.getLogger(ContextPath.class);
    private static String cPath;

    @Value(value = "${server.servlet.context-path:/}")
    public void setContextPath(String C_PATH) {
        // A leading slash is added and runs of slashes are collapsed, so "app/" becomes "/app/"
        // and the default "/" becomes "//", then "/".
        C_PATH = ("/" + C_PATH).replaceAll("//+", "/");
        // The root path "/" is stored as an empty string.
        C_PATH = "/".equals(C_PATH) ? "" : C_PATH;
        ContextPath.cPath = C_PATH;
        log.info("Custom Configuration :: Context :: Context path set [{}]{}", ContextPath.cPath,
                ContextPath.cPath.isEmpty() ? " - Context root is empty." : "");
    }

    public static String contextPath() {
        return ContextPath.cPath;
    }

}
