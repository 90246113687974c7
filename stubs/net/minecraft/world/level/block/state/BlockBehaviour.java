// Stand-in for the host's net.minecraft.world.level.block.state.BlockBehaviour: a plain stand-in, not the real class.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean randomTicks;
        boolean requiresCorrectTool;
        boolean air;
        SoundType soundType = SoundType.STONE;

        private Properties() {
        }

        // Plain factory for the stand-in's own block constants.
        public static Properties create() {
            return new Properties();
        }

        /**
         * Copies only the few fields this stub keeps, where the game's copy carries many more.
         */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.hasCollision = from.hasCollision;
            copy.randomTicks = from.randomTicks;
            copy.requiresCorrectTool = from.requiresCorrectTool;
            copy.air = from.air;
            copy.soundType = from.soundType;
            return copy;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        // Plain single-value strength: the same number for hardness and resistance.
        public Properties strength(float value) {
            return m_60913_(value, value);
        }

        public Properties m_60999_() {
            this.requiresCorrectTool = true;
            return this;
        }

        public Properties m_60910_() {
            this.hasCollision = false;
            return this;
        }

        public Properties m_60977_() {
            this.randomTicks = true;
            return this;
        }

        public Properties m_60966_() {
            return m_60913_(0.0F, 0.0F);
        }

        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        // Plain flag for the air blocks of the stand-in.
        public Properties air() {
            // Also clears collision in this stub, whereas the game's air() sets only the air flag
            // and leaves collision to noCollission.
            this.air = true;
            this.hasCollision = false;
            return this;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public float explosionResistance() {
            return explosionResistance;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isRandomlyTicking() {
            return randomTicks;
        }

        public boolean requiresCorrectTool() {
            return requiresCorrectTool;
        }

        public boolean isAir() {
            return air;
        }

        public SoundType soundType() {
            return soundType;
        }
    }
}
