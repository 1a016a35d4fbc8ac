/*
 * Declares an empty public class with no fields, methods or behavior of its own.
 */
package app.meltatix.madras.rederbook.receivers;

public class becomingNoisyReceiver  {
}
