/*
 * Prints Hello to standard output when the no-argument static main is called.
 */
package com.syrator;

public class Test {
   public static void main() {
       System.out.print("Hello");
   }
}
