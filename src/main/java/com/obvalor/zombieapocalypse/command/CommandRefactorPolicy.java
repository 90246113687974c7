/*
 * Size limits for the root command class; rootSizeAcceptable accepts line counts from 1 to
 * MAX_ROOT_COMMAND_LINES inclusive.
 */
package com.obvalor.zombieapocalypse.command;

public final class CommandRefactorPolicy
{
    public static final int MAX_ROOT_COMMAND_LINES = 700;
    public static final int PUBLIC_LITERAL_COUNT = 150;
    public static final int HANDLER_MODULE_COUNT = 5;

    private CommandRefactorPolicy()
    {
    }

    public static boolean rootSizeAcceptable(int lines)
    {
        return lines > 0 && lines <= MAX_ROOT_COMMAND_LINES;
    }
}
