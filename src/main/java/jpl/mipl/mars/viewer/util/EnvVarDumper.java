package jpl.mipl.mars.viewer.util;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

public class EnvVarDumper {
    public EnvVarDumper() {
    }

    /**
    * Dumps the environment variables to System.out.
    * @see dump(PrintStream);
     */
    public static void dump() {
        dump(System.out);
    }

    /**
     * Dumps the environment variables to the specified PrintStream.
     * If no environment variables are found an appropriate
     * message is displayed instead.
     * @param os Print stream to dump to.
     * @see dump(PrintStream, Map);
     */
    public static void dump(PrintStream os) {
        Map<String, String> envs = System.getenv();
        if(envs == null || envs.isEmpty()) {
            String entry = " ENV: {empty}";
            os.println(entry);
           return;
        }

        EnvVarDumper.dump(os, envs);
    }

    /**
     * Dumps environment variable names and values to the specified
     * PrintStream object. The PrintStream object os is free to be
     * System.out or any other PrintStream.
     * @param os The PrintStream to which this method outputs the
     *  specified environment variables and values.
     * @param envs The environment variables to be dumped.
     */
    public static void dump(PrintStream os, Map<String, String> envs) {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\n** Printing environment variables:\n");
        Iterator<String> nameIt = envs.keySet().iterator();
        while(nameIt.hasNext()) {
            String name = nameIt.next();
            if(name == null) {
                continue;
            }
            String value = envs.get(name);
            if(value == null) {
                continue;
            }

            buffer.append(" ENV: NAME = ")
                .append(name)
                .append("    VALUE = ")
                .append(value)
                .append("\n");
        }

        os.println(buffer.toString());
    }
}
