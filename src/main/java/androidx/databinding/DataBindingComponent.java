package androidx.databinding;

/**
 * The component handed to bindings when their layouts call instance binding adapters. The
 * data-binding compiler adds one getter per such adapter class; this app's layouts use none, so
 * the interface is empty and bindings are created with a null component.
 */
public interface DataBindingComponent {
}
