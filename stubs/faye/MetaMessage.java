/* Stand-in for the app's Faye client library (faye.MetaMessage): its callers only create one. */
package faye;

public class MetaMessage {
}
