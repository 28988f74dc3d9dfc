/*
 * Thread-local whose starting value in every thread is the object given to the constructor; take()
 * returns the current thread's value and resets it.
 */
package appmain;

class ThreadLocalValue extends ThreadLocal {

    Object value;

    public ThreadLocalValue(Object value) {
        this.value = value;
    }

    @Override
    protected Object initialValue() {
        return value;
    }

    public Object take() {
        Object value = get();
        remove();
        return value;
    }

}
