// Stand-in for Minecraft 1.21's ItemGroup (intermediary class_1761): a creative tab with a name, an icon and its entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 name;
    private final Supplier<class_1799> icon;
    private final class_7914 entryCollector;

    private class_1761(class_2561 name, Supplier<class_1799> icon, class_7914 entryCollector) {
        this.name = name;
        this.icon = icon;
        this.entryCollector = entryCollector;
    }

    public class_2561 method_7737() {
        return name;
    }

    public class_1799 method_7747() {
        return icon.get();
    }

    /** Collects the entries the way the creative inventory does when the tab is opened. */
    public List<class_1799> method_47313() {
        List<class_1799> entries = new ArrayList<>();
        entryCollector.accept(new class_8128(), item -> entries.add(new class_1799(item)));
        return entries;
    }

    /** ItemGroup.Builder. */
    public static class class_7913 {
        private class_2561 name;
        private Supplier<class_1799> icon;
        private class_7914 entryCollector;

        public class_7913 method_47321(class_2561 name) {
            this.name = name;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(name, icon, entryCollector);
        }
    }

    /** ItemGroup.EntryCollector. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    /** ItemGroup.Entries. */
    @FunctionalInterface
    public interface class_7704 {
        void method_45421(class_1792 item);
    }

    /** ItemGroup.DisplayContext: what the tab is shown with; the stand-in carries nothing. */
    public static final class class_8128 {
    }
}
