package appmain;

class RegistryOutput {
    /**
     * Matching is by substring in array order, so "REG_DWORD_BIG_ENDIAN" and
     * "REG_DWORD_LITTLE_ENDIAN" come before "REG_DWORD".
     */
    private static String[] knownTypes = { "REG_SZ", "REG_EXPAND_SZ", "REG_MULTI_SZ", "REG_BINARY",
            "REG_DWORD_BIG_ENDIAN", "REG_DWORD_LITTLE_ENDIAN", "REG_DWORD", "REG_LINK", "REG_FULL_RESOURCE_DESCRIPTOR" };

    /**
     * @param cmdReturn, output whose last line is of this format:
     *            "<name>  <type>  <data>"
     * @throws IllegalArgumentException if string was unparseable
     */
    public RegistryOutput(String cmdReturn) {
        cmdReturn = cmdReturn.trim();
        // Only the last line is parsed; with "\r\n" endings the '\r' is removed by the trims.
        cmdReturn = cmdReturn.substring(cmdReturn.lastIndexOf("\n") + 1); // only the last line
        for (int i = 0; i < knownTypes.length; i++) {
            int indexOf = cmdReturn.indexOf(knownTypes[i]);
            if (indexOf != -1) {
                this.name = cmdReturn.substring(0, indexOf).trim();
                this.type = knownTypes[i];
                this.data = cmdReturn.substring(indexOf + knownTypes[i].length()).trim();
                return;
            }
        }

        throw new IllegalArgumentException("Unsupported input: \"" + cmdReturn + "\"");
    }

    String name;
    String type;
    String data;

    public String toString() {
        return "RegistryOutput[ name=" + this.name + ", type=" + this.type + ", data=" + this.data + "]";
    }

}
