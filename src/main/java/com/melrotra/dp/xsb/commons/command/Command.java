package com.melrotra.dp.xsb.commons.command;

import com.melrotra.dp.xsb.commons.command.args.Argument;
import com.melrotra.dp.xsb.commons.command.args.FlagArgument;
import com.melrotra.dp.xsb.commons.command.args.KeyValueArgument;
import com.melrotra.dp.xsb.commons.command.args.SanitizedKeyValueArgument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.util.Strings;

/**
 * A string-based representation of a command including all its arguments.
 * <p>
 * This object only uses basic types in order to support easy conversions of the command to whatever format is required and to
 * provide some flexibility regarding the arguments of the command.
 * <p>
 * Provides a default {@link #toString()} method for debug messages (such as logging) that sanitizes the arguments. Use
 * {@link #toUnsanitizedString()} to get the command with its unsanitized arguments.
 *
 */
public class Command {

    /**
     * An argument's key, similar to an enumeration value.
     * <p>
     * For example, consider a flag --username=foobar. In this case, the "--username" part is the key. As it does not necessarily
     * make sense to have a key without a value (and vice versa), this interface allows for a code to provide only keys that make
     * sense in combination.
     */
    public interface ArgumentKey {
        public String getKey();
    }

    /**
     * Pre-defined standard commands.
     */
    private static final class StandardCommands {
        public static final String SUDO = "sudo";
    }

    /**
     * Creates a {@link Command} for the default sudo call.
     */
    public static Command sudo() {
        // Builds a command whose binary is "sudo"; any further parts are added as arguments.
        return of(StandardCommands.SUDO);
    }

    /**
     * Creates a command without any arguments.
     * 
     * @param command
     *            Command. Must not include any arguments. Add arguments using {@link #addArgument(Argument)}
     */
    public static Command of(String command) {
        return new Command(command);
    }

    private final String command;
    /**
     * Kept in insertion order, and getArguments flattens it in that same order, so the order of
     * add calls is the order passed to the process.
     */
    private final List<Argument> arguments;

    private Command(String command) {
        this.command = command;
        this.arguments = new ArrayList<>();
    }

    /**
     * Adds a flag without any values.
     * 
     * @param argument
     *            Flag without any values (e.g. "--force"). Must include the "--"!
     * @see #addArgument(String, String)
     */
    public Command addArgument(String argument) {
        return addArgument(new FlagArgument(argument));
    }

    /**
     * Adds a key-value-argument with the key and the value being in the same argument. For example, "--username=foobar".
     * 
     * @param key
     *            Argument's full key. Must include the "--"!
     * @param value
     *            An arbitrary value
     * @see #addArgument(String)
     */
    public Command addArgument(String key, String value) {
        return addArgument(new KeyValueArgument(key, value));
    }

    /**
     * Adds a key-value-argument with a key and a sanitized value. For example, "--username foobar" sanitized to "--username ******"
     * and "--token TicketContent" to "--token *************".
     * 
     * @param key
     *            Argument's full key. Must include the "--"!
     * @param sanitizedValue
     *            An arbitrary value that should, for the sake of debugging, appear sanitized if printed.
     * @see #addArgument(String, String)
     * @see #addArgument(String)
     */
    public Command addSanitizedArgument(String key, String sanitizedValue) {
        return addArgument(new SanitizedKeyValueArgument(key, sanitizedValue));
    }

    /**
     * Adds a predefined key-value-argument.
     * 
     * @param key
     *            An enumeration-like key. Useful for pre-defined keys.
     * @param value
     *            An arbitrary value
     * @see #addArgument(String)
     */
    public Command addArgument(ArgumentKey key, String value) {
        // A null key is passed on as a null string key rather than rejected here.
        final String stringKey = (key == null) ? null : key.getKey();
        return addArgument(stringKey, value);
    }

    /**
     * Adds an arbitrary argument.
     * 
     * @param argument
     *            Argument
     */
    public Command addArgument(Argument argument) {
        // No null check here; a null entry makes getArguments and toString throw
        // NullPointerException.
        arguments.add(argument);
        return this;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getArguments() {
        // One argument may expand to several strings, e.g. a sanitized key-value pair yields the
        // two entries "--token" and "abc".
        return arguments.stream().map(Argument::getArgumentList).flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * Returns the command with all its arguments as a string array.
     */
    @Deprecated
    public String[] asArray() {
        final String[] arguments = this.getArguments().toArray(new String[0]);
        return appendToBeginning(arguments, command);
    }

    /**
     * Copies the given {@code array} to a new array and appends the given {@code element} to the beginning.
     */
    private static String[] appendToBeginning(String[] array, String element) {
        // Example: ["-a", "-b"] with "ls" gives ["ls", "-a", "-b"]. copyOf only sizes the array;
        // the shift below overwrites what it copied.
        final String[] newArray = Arrays.copyOf(array, array.length + 1);
        newArray[0] = element;
        System.arraycopy(array, 0, newArray, 1, array.length);
        return newArray;
    }

    public List<String> getSanitizedArguments() {
        return arguments.stream().map(Argument::getSanitizedArgumentList).flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * Prints the command's name and its arguments.
     * 
     * @see #getSanitizedArguments()
     */
    @Override
    public String toString() {
        // Only sanitized values appear here, e.g. "cmd --token ***". With no arguments the result
        // still ends in a space.
        return command + " " + Strings.join(getSanitizedArguments(), ' ');
    }

    /**
     * Prints the command's name and its unsanitized arguments.
     * 
     * @see #getArguments()
     */
    public String toUnsanitizedString() {
        // Shows values added through addSanitizedArgument in clear text, e.g. "cmd --token abc".
        return command + " " + Strings.join(getArguments(), ' ');
    }

}
