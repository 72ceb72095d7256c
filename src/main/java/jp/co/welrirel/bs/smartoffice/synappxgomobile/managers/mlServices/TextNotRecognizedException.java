/*
 * Unchecked exception reported when text recognition succeeds but finds no text.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.mlServices;

public class TextNotRecognizedException extends RuntimeException {
}
