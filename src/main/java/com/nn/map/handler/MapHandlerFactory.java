package com.nn.map.handler;

public abstract class MapHandlerFactory {

  private static MapHandler handler;

  /**
   * Get MapHandler instance.
   */
  public final static MapHandler instance() {

    if (handler == null) {
      handler = new DefaultMapHandler();
    }

    return handler;
  }

  /**
   * Regist MapHandler implement class to MapHandlerFactory.
   * @throws java.lang.InstantiationException
   * @throws java.lang.IllegalAccessException
   * @throws java.lang.IllegalStateException if a custom handler is already registered
   */
  public final static void registCustomMapHandler(
      final Class<? extends MapHandler> cls)
      throws java.lang.InstantiationException,
      java.lang.IllegalAccessException,
      java.lang.IllegalStateException {

    if (handler != null && !(handler instanceof DefaultMapHandler)) {
      throw new IllegalStateException(
          "The MapHandler already registered. ");
    }
    handler = cls.newInstance();
  }

}
