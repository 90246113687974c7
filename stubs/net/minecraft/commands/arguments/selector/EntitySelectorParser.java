// Stand-in for the host's net.minecraft.commands.arguments.selector.EntitySelectorParser: a plain stand-in, not the real class.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Locale;

/** Reads a player name, or @p/@a/@r/@s/@e with [limit=,type=,name=,distance=,sort=] options. */
public class EntitySelectorParser {
    private static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType("Invalid name or UUID");
    private static final SimpleCommandExceptionType MISSING_SELECTOR = new SimpleCommandExceptionType("Missing selector type");
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(v -> "Unknown selector type '" + v + "'");
    private static final DynamicCommandExceptionType UNKNOWN_OPTION = new DynamicCommandExceptionType(v -> "Unknown option '" + v + "'");
    private static final DynamicCommandExceptionType EXPECTED_VALUE = new DynamicCommandExceptionType(v -> "Expected value for option '" + v + "'");
    private static final SimpleCommandExceptionType EXPECTED_END = new SimpleCommandExceptionType("Expected end of options");
    private static final SimpleCommandExceptionType LIMIT_TOO_SMALL = new SimpleCommandExceptionType("Limit must be at least 1");
    private static final DynamicCommandExceptionType UNKNOWN_SORT = new DynamicCommandExceptionType(v -> "Invalid or unknown sort type '" + v + "'");
    private static final SimpleCommandExceptionType EMPTY_RANGE = new SimpleCommandExceptionType("Expected value or range of values");

    private final StringReader reader;
    private int maxResults = 1;
    private boolean includesEntities;
    private boolean currentEntity;
    private String playerName;
    private String typeFilter;
    private boolean typeInverse;
    private String nameFilter;
    private boolean nameInverse;
    private Double minDistance;
    private Double maxDistance;
    private EntitySelector.Order order = EntitySelector.Order.ARBITRARY;

    public EntitySelectorParser(StringReader reader) {
        this.reader = reader;
    }

    public EntitySelector parse() throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            parseSelector();
        } else {
            int start = reader.getCursor();
            // Only a name of 1 to 16 characters is taken here, unlike Minecraft, which also
            // accepts an entity UUID in this place.
            String name = reader.readUnquotedString();
            if (name.isEmpty() || name.length() > 16) {
                reader.setCursor(start);
                throw INVALID_NAME.createWithContext(reader);
            }
            playerName = name;
        }
        return new EntitySelector(maxResults, includesEntities, currentEntity, playerName, typeFilter, typeInverse,
                nameFilter, nameInverse, minDistance, maxDistance, order);
    }

    private void parseSelector() throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw MISSING_SELECTOR.createWithContext(reader);
        }
        int start = reader.getCursor();
        char type = reader.read();
        switch (type) {
            case 'p' -> order = EntitySelector.Order.NEAREST;
            case 'a' -> maxResults = Integer.MAX_VALUE;
            case 'r' -> order = EntitySelector.Order.RANDOM;
            case 's' -> {
                currentEntity = true;
                includesEntities = true;
            }
            case 'e' -> {
                maxResults = Integer.MAX_VALUE;
                includesEntities = true;
            }
            default -> {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + type);
            }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions();
        }
    }

    private void parseOptions() throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int start = reader.getCursor();
            String option = reader.readUnquotedString();
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != '=') {
                reader.setCursor(start);
                throw EXPECTED_VALUE.createWithContext(reader, option);
            }
            reader.skip();
            reader.skipWhitespace();
            // Repeating an option just overwrites the earlier value here, while Minecraft rejects
            // most repeated options as not applicable.
            switch (option) {
                case "limit" -> {
                    int limitStart = reader.getCursor();
                    int limit = reader.readInt();
                    if (limit < 1) {
                        reader.setCursor(limitStart);
                        throw LIMIT_TOO_SMALL.createWithContext(reader);
                    }
                    maxResults = limit;
                }
                case "type" -> {
                    typeInverse = readNegation();
                    // A '#' entity type tag is not read here, unlike Minecraft, which accepts
                    // type=#tag as well as a single type id.
                    String id = readResourceText();
                    typeFilter = id.contains(":") ? id : "minecraft:" + id;
                    if (typeFilter.equals("minecraft:player") && !typeInverse) {
                        includesEntities = false;
                    }
                }
                case "name" -> {
                    nameInverse = readNegation();
                    nameFilter = reader.readString();
                }
                case "distance" -> readDistance();
                case "sort" -> {
                    int sortStart = reader.getCursor();
                    String sort = reader.readUnquotedString();
                    try {
                        order = EntitySelector.Order.valueOf(sort.toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        reader.setCursor(sortStart);
                        throw UNKNOWN_SORT.createWithContext(reader, sort);
                    }
                }
                // Only limit, type, name, distance and sort are known here. Minecraft also has
                // options such as x, y, z, tag, team, scores and gamemode, which give this error
                // instead.
                default -> {
                    reader.setCursor(start);
                    throw UNKNOWN_OPTION.createWithContext(reader, option);
                }
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
            } else if (!reader.canRead() || reader.peek() != ']') {
                throw EXPECTED_END.createWithContext(reader);
            }
        }
        reader.expect(']');
    }

    private boolean readNegation() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == '!') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private String readResourceText() {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    /** Reads "a", "a..b", "..b" or "a..". */
    private void readDistance() throws CommandSyntaxException {
        int start = reader.getCursor();
        Double min = readRangeNumber();
        Double max = min;
        if (reader.canRead(2) && reader.peek() == '.' && reader.peek(1) == '.') {
            reader.skip();
            reader.skip();
            max = readRangeNumber();
        }
        if (min == null && max == null) {
            reader.setCursor(start);
            throw EMPTY_RANGE.createWithContext(reader);
        }
        // Negative bounds are kept here, whereas Minecraft rejects a negative distance with an
        // error.
        minDistance = min;
        maxDistance = max;
    }

    private Double readRangeNumber() throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '-'
                || reader.peek() == '.' && !(reader.canRead(2) && reader.peek(1) == '.'))) {
            reader.skip();
        }
        String number = reader.getString().substring(start, reader.getCursor());
        if (number.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw EMPTY_RANGE.createWithContext(reader);
        }
    }
}
