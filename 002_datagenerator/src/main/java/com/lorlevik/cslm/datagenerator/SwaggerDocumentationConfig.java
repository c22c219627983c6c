/*
 * Springfox Swagger 2 setup that registers one Docket bean documenting the request handlers in
 * this service's base package as JSON, with API info built by apiInfo. The displayed version is
 * the application version, suffixed with the pipeline counter when that is set.
 */
package com.lorlevik.cslm.datagenerator;

import java.util.Collections;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * Swagger configuration.
 */
@Configuration
public class SwaggerDocumentationConfig {

    @Value("${application.version}")
    private String appVersion;

    /**
     * The #{null} default lets startup succeed when the variable is unset; apiInfo appends the
     * counter only if a value is present.
     */
    @Value("${GO_PIPELINE_COUNTER:#{null}}")
    private Optional<String> buildNumber;

    ApiInfo apiInfo() {
        // With application.version 1.2 and counter 57, the version shown is "1.2-57"; without a
        // counter it stays "1.2".
        String fullVersion = appVersion;
        if (buildNumber.isPresent()) {
            // append build number
            fullVersion += "-" + buildNumber.get();
        }
        return new ApiInfoBuilder()
            .title("Data Generator")
            .description("Microservice for generating data sequences.")
            .version(fullVersion)
            .contact(new Contact("CSLM Penguins Team", "", ""))
            .build();
    }

    @Bean
    public Docket customImplementation() {
        // Turning off default response messages means only responses the handlers declare
        // themselves appear in the docs.
        return new Docket(DocumentationType.SWAGGER_2)
                .select()
                    .apis(RequestHandlerSelectors.basePackage("com.lorlevik.cslm.datagenerator"))
                    .build()
                .pathMapping("/")
                .produces(Collections.singleton("application/json"))
                .useDefaultResponseMessages(false)
                .apiInfo(apiInfo());
    }
}
