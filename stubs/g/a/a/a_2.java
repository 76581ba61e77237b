package g.a.a;

/**
 * Plain stand-in for an unidentified outside class under this obfuscated name: the app keeps one
 * instance in VideoBroApp.refWatcher and calls nothing on it.
 */
public class a_2 {
}
