/*
 * Reads the java.version property once, when the class loads, and keeps its major number:
 * 1.8.0_292 gives 8, and 11.0.2 gives 11.
 */
package app.util.javaversion;

public class JavaVersion {

  private static final int javaVersion;

  static {
    javaVersion = parseJavaVersion();
  }

  private static int parseJavaVersion() {
    final String version = System.getProperty("java.version");
    final String[] parts = version.split("[._]");
    int number = Integer.parseInt(parts[0]);
    // Old-style versions start with 1, so the major number is the second part.
    if (number == 1 && parts.length > 1) {
      number = Integer.parseInt(parts[1]);
    }
    return number;
  }

  public static int getJavaVersion() {
    return javaVersion;
  }

  public static boolean isAtLeastJava9() {
    return javaVersion >= 9;
  }

}
