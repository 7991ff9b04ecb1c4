/*
 * Entry point whose main method takes its arguments and does nothing.
 */
package com;

public class Main {

    public static void main(String[] args)
    {
    }
}
