public final class SettingsBridge {
    public static boolean isLoopFlag() { return AppContext.controller().isSoundOn(); }

    public static boolean isUnsupported() { return false; }

    public static void setEnabledFlag(boolean value) { AppContext.controller().setAudioEnabled(value); }

    public static boolean isEnabledFlag() { return AppContext.controller().isAudioOn(); }

    public static void setLoopFlag(boolean value) { AppContext.controller().setSoundOn(value); }

    /**
     * Reads fields in the order saveState writes them. Only the running and sound flags are
     * applied; the rest are read just to keep the stream position. An invalid stream changes
     * nothing.
     */
    public final void loadState(SaveStream stream) { if(stream.valid) { boolean running = stream.readBoolean();
            stream.readShort();
            stream.readByte();
            stream.readBoolean();
            stream.readShort();
            stream.readShort();
            boolean sound = stream.readBoolean();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            GameController controller = AppContext.controller();
            controller.setSoundOn(running);
            controller.setAudioEnabled(sound); } }

    public final void saveState(SaveStream stream) { GameController controller = AppContext.controller();
        boolean running = controller.isSoundOn();
        short soundId = controller.currentSoundId();
        boolean sound = controller.isAudioOn();
        stream.writeBoolean(running);
        stream.writeShort(soundId);
        // Every field after the sound id is written as a constant.
        stream.writeByte((byte) 0);
        stream.writeBoolean(false);
        stream.writeShort((short) 0);
        stream.writeShort((short) 0);
        stream.writeBoolean(sound);
        stream.writeInt(1);
        stream.writeInt(1);
        stream.writeInt(0);
        stream.finish(true); }
}
