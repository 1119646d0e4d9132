/* Stand-in for the TIT platform's plug-in module: plain ads named "TIT". */
package cn.alletia.nga.plugin.tit;

import cn.alletia.nga.plugin.PlainAdFactory;

public class TitAdFactory extends PlainAdFactory {
    public TitAdFactory() {
        super("TIT");
    }
}
