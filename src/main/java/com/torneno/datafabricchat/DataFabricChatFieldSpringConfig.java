package com.torneno.datafabricchat;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configuration class for the data fabric chat field.
 */
@Configuration
@Import(DataFabricChatExecutionFunctionsSpringConfig.class)
public class DataFabricChatFieldSpringConfig {
}
