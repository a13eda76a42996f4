package unnamed;

import cn.shuzilm.core.Listener;

public abstract class ResultListener2 implements Listener {
}
