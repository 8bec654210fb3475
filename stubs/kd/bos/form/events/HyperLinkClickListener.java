package kd.bos.form.events;

/** Stand-in for the platform's listener of hyperlink clicks. */
public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
