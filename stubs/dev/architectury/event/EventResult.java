// Stand-in for Architectury's dev.architectury.event.EventResult: only the members Tensura Teams and the stand-ins use.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult FALSE = new EventResult(true, false);
    private final boolean interrupt;
    private final Boolean value;

    private EventResult(boolean interrupt, Boolean value) {
        this.interrupt = interrupt;
        this.value = value;
    }

    public static EventResult pass() { return PASS; }

    public static EventResult interruptFalse() { return FALSE; }

    public boolean interruptsFurtherEvaluation() { return interrupt; }

    public Boolean value() { return value; }

    public boolean isFalse() { return Boolean.FALSE.equals(value); }
}
