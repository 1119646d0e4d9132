/* Stand-in for the GDT platform's plug-in module: plain ads named "GDT". */
package cn.alletia.nga.plugin.gdt;

import cn.alletia.nga.plugin.PlainAdFactory;

public class GdtAdFactory extends PlainAdFactory {
    public GdtAdFactory() {
        super("GDT");
    }
}
