/*
 * Declares a class with no members, so instances carry no data.
 */
package fi.tu.tufeed.Helpers;

public class OppiForumTopic {
}
