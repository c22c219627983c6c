/*
 * Registers the Swagger 2 documentation for the REST control API. The docket covers only handlers
 * in the rest package, declares JSON as the produced type, turns off the default response messages
 * and attaches the API information built here.
 */
package com.lorlevik.cslm.assetsimulator;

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

@Configuration
public class SwaggerDocumentationConfig {

	@Value("${application.version}")
	private String appVersion;

	/**
	 * The #{null} default leaves the Optional empty when the GO_PIPELINE_COUNTER variable is not
	 * set.
	 */
	@Value("${GO_PIPELINE_COUNTER:#{null}}")
	private Optional<String> buildNumber;

	ApiInfo apiInfo() {
		String fullVersion = appVersion;
		// For example, version "1.2.0" with counter 57 gives "1.2.0-57"; without a counter the
		// version is just "1.2.0".
		if (buildNumber.isPresent()) {
			fullVersion += "-" + buildNumber.get();
		}

		return new ApiInfoBuilder().title("Asset Simulator Control") // Name
				.description("Control API for Asset Simulator") // Description
				.version(fullVersion) // Version
				.contact(new Contact("CSLM Penguins Team", "", "")) // Contact information
				.build();
	}

	@Bean
	public Docket customImplementation() {
		return new Docket(DocumentationType.SWAGGER_2).select()
				.apis(RequestHandlerSelectors.basePackage("com.lorlevik.cslm.assetsimulator.rest")).build()
				.pathMapping("/").produces(Collections.singleton("application/json"))
				.useDefaultResponseMessages(false).apiInfo(apiInfo());
	}
}
