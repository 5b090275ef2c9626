package com.melrotra.dp.xsb.commons.command.args;

import java.util.List;

/**
 * An argument of a command, e.g. the arguments of a normal shell-call.
 * <p>
 * Callers might not know the arguments list in advance. For example, NFS mounts consist of the definition of the mount
 * (normal argument) as well as mount-specific options (key-list). In this case, a list-object is required to generate custom
 * command call arguments.
 * <p>
 * Arguments do not define constraints regarding their formatting. For example, whitespace awareness exists only on a higher
 * level, namely on a {@link com.melrotra.dp.xsb.commons.command.Command} as a whole.
 *
 * @see com.melrotra.dp.xsb.commons.command.Command
 */
public interface Argument {

    /**
     * Returns the argument as a list of arguments. For example, "--force" or "--user=foo".
     *
     * Does not include the actual binary of the command, see {@link com.melrotra.dp.xsb.commons.command.Command#of(String)}!
     */
    List<String> getArgumentList();

    /**
     * Same as {@link #getArgumentList()} but sanitizes potentially sensitive arguments.
     *
     * Does not include the actual binary of the command, see {@link com.melrotra.dp.xsb.commons.command.Command#of(String)}!
     *
     * @see #getArgumentList()
     */
    List<String> getSanitizedArgumentList();

}
